/*
 * Holds a notice's title, message and button text, which TuneInDialogHelper.showConfirm hands to
 * the confirm dialog; each stays null until set.
 */
package com.galsaza.action.tuneIn.bean;

/**
 * Text of a one-button TuneIn notice.
 */
public class TuneInDlgMsgInfo {
    private String title;
    private String msg;
    private String option;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
