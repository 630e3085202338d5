// Stand-in for Fast Android Networking (not served): the request priority the app names.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH
}
