/*
 * Ends the stored sessions of one login name, except one given session. It uses the Redis-backed
 * repository's principal-name lookup to find them and deletes each by id.
 */
package com.drarovia.training.framework.session;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.session.Session;
import org.springframework.session.data.redis.RedisIndexedSessionRepository;

public class CentitSessionRedisRepo implements CentitSessionRepo {

    private final RedisIndexedSessionRepository sessionRepository;

    public CentitSessionRedisRepo(RedisIndexedSessionRepository sessionRepository) {
        this.sessionRepository = sessionRepository;
    }

    @Override
    public void kickSessionByName(String loginName, String exceptSessionId) {
        Map<String, ? extends Session> mapSession = sessionRepository.findByPrincipalName(loginName);
        // A null lookup result is treated as no sessions.
        if(mapSession!=null) {
            for (Map.Entry<String, ? extends Session> ent : mapSession.entrySet()) {
                String sid = ent.getValue().getId();
                // The null-tolerant comparison skips the excepted session so it stays alive.
                if(StringUtils.equals(sid,exceptSessionId))
                    continue;
                sessionRepository.deleteById(sid);
            }
        }
    }
}
