/*
 * Spring repository for NotifyUserStatus records, with no members of its own; every data operation
 * comes from BaseDaoImpl.
 */
package com.drarovia.training.repository;

import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.drarovia.training.module.NotifyUserStatus;

import org.springframework.stereotype.Repository;

/**
 * The second type argument, JSONObject, is the key type BaseDaoImpl uses for these records.
 */
@Repository
public class NotifyUserStatusDao extends BaseDaoImpl<NotifyUserStatus, JSONObject> {

}
