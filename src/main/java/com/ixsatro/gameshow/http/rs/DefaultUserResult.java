/*
 * Result carrying a UserInfoResult payload, which in turn holds one DefaultUser.
 */
package com.ixsatro.gameshow.http.rs;

public class DefaultUserResult extends Result<UserInfoResult> {

}
