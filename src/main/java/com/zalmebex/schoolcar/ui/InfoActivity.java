/*
 * Owner version of the profile screen, reusing the whole edit and save flow of UserInfoActivity
 * and overriding only its hooks. Data is read from and stored to the cached owner instead of the
 * user, posted to the owner address, and the reply is parsed as an OwnerResponse.
 */
package com.zalmebex.schoolcar.ui;

import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Owner;
import com.zalmebex.schoolcar.model.response.BaseReponse;
import com.zalmebex.schoolcar.model.response.OwnerResponse;

import org.json.JSONObject;

/**
 * 车主个人信息：与乘客的相同，以oid提交到车主接口，保存后返回RESULT_OK刷新侧滑菜单的头部
 */
public class InfoActivity extends UserInfoActivity {

    @Override
    protected void initPerson() {
        Owner owner = CONST.getOwnerInfo();
        // Called from the base onCreate after the views and text watcher are set up, so loading
        // the name here also sets the name-required flag.
        showPerson(owner.getAvatar(), owner.getName(), owner.getPhone(), owner.getSname());
    }

    @Override
    protected String infoMsg(String name) {
        Owner old = CONST.getOwnerInfo();
        // Only the name is escaped through JSONObject.quote. The id and lasttime go in verbatim
        // between the quotes, and the id is keyed oid instead of uid.
        return "{\"data\":{\"oid\":\"" + old.getId() + "\", \"name\":" + JSONObject.quote(name)
                + ", \"lasttime\":\"" + old.getLasttime() + "\"}}";
    }

    @Override
    protected String infoUrl() {
        return CONST.CHANGE_OWNER_INFO;
    }

    @Override
    protected Class<? extends BaseReponse> infoResponse() {
        return OwnerResponse.class;
    }

    @Override
    protected void storeInfo(BaseReponse response) {
        // The cast matches infoResponse, which tells the request client to parse the reply as
        // OwnerResponse.
        CONST.saveOwnerInfo(((OwnerResponse) response).getContent());
    }
}
