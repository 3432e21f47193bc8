/*
 * Result codes for the link library, where SUCCESS is 0 and every failure is negative. SOURCE
 * retention drops the annotation after compiling. TouchPointTrans compares reply codes against
 * SUCCESS and reports OTHERS itself.
 */
package com.welvimex.linklib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface InLinkCode {

    int SUCCESS = 0;

    /** 用户取消 */
    int USERCANCEL = -1;

    /**用户未登陆   */
    int UNSALE = -2;    //未签到

    int UNECOCASH= -3;

    int UNONEMONEY = -4;

    int UNSUPPORTRANS = -5;

    int ILLEGAL_AMOUNT = -6;

    int TRANS_FAIL = -7;

    int UNFOUND_TRANS = -8;

    /**打印失败   */
    int PRINT_FAIL = -9;


    /** 其他错误 */
    int OTHERS = -99;
}
