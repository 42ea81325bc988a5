/*
 * Adds nothing to BaseModel; a response type with no fields of its own.
 */
package com.ixdalio.rx.network.user;

import com.ixdalio.rx.network.BaseModel;

public class VerificationCodeModel extends BaseModel {
}
