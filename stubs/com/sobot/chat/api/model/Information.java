/*
 * Holds the chat session and user settings that callers set through its setters; only the app key,
 * partner id and user nick can be read back.
 */
package com.sobot.chat.api.model;

import java.util.HashSet;

/**
 * Stand-in for the Sobot SDK's session and user settings: the setters store their values; the
 * getters give what a reader checks (the app key, the user).
 */
public class Information {

    private String app_key;
    private String partnerid;
    private String user_nick;
    private boolean useVoice;
    private boolean artificialIntelligence;
    private int artificialIntelligenceNum;
    private boolean useRobotVoice;
    private int service_mode;
    private HashSet<String> transferKeyWord;
    private boolean showCloseBtn;
    private boolean showCloseSatisfaction;
    private boolean showLeftBackPop;
    private boolean showSatisfaction;
    private boolean canBackWithNotEvaluation;
    private int tranReceptionistFlag;
    private String isVip;
    private String transferAction;

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String appKey) {
        this.app_key = appKey;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerId) {
        this.partnerid = partnerId;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public void setUser_nick(String nick) {
        this.user_nick = nick;
    }

    public void setUseVoice(boolean useVoice) {
        this.useVoice = useVoice;
    }

    public void setArtificialIntelligence(boolean ai) {
        this.artificialIntelligence = ai;
    }

    public void setArtificialIntelligenceNum(int num) {
        this.artificialIntelligenceNum = num;
    }

    public void setUseRobotVoice(boolean useRobotVoice) {
        this.useRobotVoice = useRobotVoice;
    }

    public void setService_mode(int mode) {
        this.service_mode = mode;
    }

    public void setTransferKeyWord(HashSet<String> keywords) {
        this.transferKeyWord = keywords;
    }

    public void setShowCloseBtn(boolean show) {
        this.showCloseBtn = show;
    }

    public void setShowCloseSatisfaction(boolean show) {
        this.showCloseSatisfaction = show;
    }

    public void setShowLeftBackPop(boolean show) {
        this.showLeftBackPop = show;
    }

    public void setShowSatisfaction(boolean show) {
        this.showSatisfaction = show;
    }

    public void setCanBackWithNotEvaluation(boolean can) {
        this.canBackWithNotEvaluation = can;
    }

    public void setTranReceptionistFlag(int flag) {
        this.tranReceptionistFlag = flag;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public void setTransferAction(String json) {
        this.transferAction = json;
    }
}
