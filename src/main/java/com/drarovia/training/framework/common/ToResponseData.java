/*
 * Lets a result object turn itself into ResponseData for output.
 */
package com.drarovia.training.framework.common;

public interface ToResponseData {
    ResponseData toResponseData();
}
