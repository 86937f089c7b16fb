/*
 * Contract for ending a login name's sessions while sparing one session id.
 */
package com.drarovia.training.framework.session;

public interface CentitSessionRepo {

    void kickSessionByName(String loginName, String exceptSessionId);
}
