package com.centit.support.network;

// Stands in for the com.centit library class of this name; holds only what this project calls.

public abstract class HttpExecutor {
    public static final String applicationJSONHead = "application/json; charset=UTF-8";
}
