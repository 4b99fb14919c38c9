/**
 * Registers an alias pair read from two consecutive arguments, each shifted by 127.
 */
public final class EventAliasAdder {

    public static final void addEventAlias(int param, short[] args) {

        int offset = param;
        short event = args[offset++];
        short alias = args[offset];
        NodeTable.addAlias(event + 127, alias + 127);

    }

}
