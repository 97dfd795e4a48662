package ir.ixrito.permissionutils;

/**
 * Lets the app explain the permission before it is asked for again.
 */
public interface AskAgainCallback {
    void showRequestPermission(UserResponse response);

    /**
     * callback used when user deny the permission.
     * if you call {@code UserResponse#result(boolean)} with {@code true}
     * parameter the request will generated again.
     */
    public interface UserResponse {
        /**
         * call this method for generate request permission again.
         * @param request
         * pass true if you want to repeat the request, false otherwise.
         */
        void result(boolean request);
    }
}
