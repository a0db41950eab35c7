/*
 * Empty subclass of BaseReponse that declares no members.
 */
package com.zalmebex.schoolcar.model.response;

public class SuccessOrderResponse extends BaseReponse{
}
