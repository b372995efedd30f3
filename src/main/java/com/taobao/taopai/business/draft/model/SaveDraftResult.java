package com.taobao.taopai.business.draft.model;

/**
 * The outcome of saving one draft.
 */
public class SaveDraftResult {

    public String draftId;

    public boolean isSuccess;
}
