package com.melrevik.dailymenu.response;

/**
 * Reply to api/user/register/validate_code; only code and msg are read.
 */
public class RegResponse extends BaseResponse {
}
