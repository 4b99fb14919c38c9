/**
 * Reads one event short and removes its NodeTable alias at event plus 127.
 */
public final class EventAliasRemover
{
	public static final void removeEventAlias(final int n, final short[] array) {
		NodeTable.removeAlias(array[n] + 127);
	}
}
