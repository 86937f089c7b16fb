/*
 * Lists nine constants for response content kinds, such as data, raw, image and file.
 */
package com.drarovia.training.framework.controller;

public enum WrapUpContentType {
    DATA,
    RAW,
    JAVASCRIPT,
    IMAGE,
    XML,
    HTML,
    FILE,
    MAP_DICT,
    BASE64
}
