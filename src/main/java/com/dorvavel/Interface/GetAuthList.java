/*
 * Callback that receives a fetched authorization list as UserInfo objects.
 */
package com.dorvavel.Interface;

import com.dorvavel.bean.UserInfo;

import java.util.List;

/**
 * 获取授权列表
 */
public interface GetAuthList {
    void getAuthList(List<UserInfo> userInfos);
}
