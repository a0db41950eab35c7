/*
 * Holds a list of Voucher as content on top of what BaseReponse carries; content stays null until
 * setContent is called.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Voucher;

import java.util.List;

public class VouchersResponse extends BaseReponse{
    private List<Voucher> content;

    public List<Voucher> getContent() {
        return content;
    }

    public void setContent(List<Voucher> content) {
        this.content = content;
    }
}
