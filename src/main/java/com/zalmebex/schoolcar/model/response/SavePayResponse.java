/*
 * A BaseReponse subclass with no added fields or methods.
 */
package com.zalmebex.schoolcar.model.response;

public class SavePayResponse extends BaseReponse{
}
