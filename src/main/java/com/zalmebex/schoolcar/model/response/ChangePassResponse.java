/*
 * Declares nothing beyond BaseReponse, so it has only the inherited state.
 */
package com.zalmebex.schoolcar.model.response;

public class ChangePassResponse extends BaseReponse{
}
