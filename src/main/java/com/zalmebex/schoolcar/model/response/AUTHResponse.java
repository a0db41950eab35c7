/*
 * Declares no members, so it carries only what BaseReponse defines.
 */
package com.zalmebex.schoolcar.model.response;

public class AUTHResponse extends BaseReponse{
}
