public final class CommandDispatcher2
{
	/**
	 * The alias id is the short at array[n] plus 127.
	 */
	public static final void dispatch(final int n, final short[] array) {
		NodeTable.removeAlias(array[n] + 127);
	}
}
