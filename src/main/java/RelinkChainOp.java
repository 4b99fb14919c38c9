public final class RelinkChainOp {

    /**
     * Reads two arguments: from and a target key. Nodes whose key descends from the target are
     * relinked to from + 127.
     */
    public static final void relinkChain(int param, short[] args) {

        short from = args[param++];
        short targetArg = args[param];

        int firstNode = NodeTable.findSlotFor(targetArg);
        int endNode = NodeTable.noSlot();

        for (int node = firstNode; node != endNode; ) {

            // A relinked node is checked again until its id stays the same or becomes -1, and only
            // then does the loop move to the next node in the path.
            do {
                int nodeId,
                anotherNodeId;

                nodeId = NodeTable.getNodeId(node);

                // relink the node if its key descends from the target
                if (AgData.isAncestor(NodeTable.getNodeKey(node), targetArg)) {
                    NodeTable.relinkNode(node, from + 127);
                }

                // move on once the node stays the same or becomes empty
                if (nodeId == (anotherNodeId = NodeTable.getNodeId(node)) || anotherNodeId == -1) {
                    node = NodeTable.nextNodeInPath(targetArg, node);
                    break;
                }

            } while (true);
        }

    }

}
