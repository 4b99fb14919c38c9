/**
 * Stores the argument at param as GeometryUtil's pending request.
 */
public final class RequestPoster {

    public static final void postRequest(int param, short[] args) {
        GeometryUtil.setPendingRequest(args[param]);
    }

}
