/*
 * Response type whose UserEntity data is both public and returned by getData.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

public class UserInfo extends ResInfo {
    public UserEntity data;
    public UserEntity getData(){
        return data;
    }
}
