// Stand-in for Fast Android Networking (not served): a failed request.
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(String detail) {
        super(detail);
    }

    public String getErrorDetail() {
        return String.valueOf(getMessage());
    }
}
