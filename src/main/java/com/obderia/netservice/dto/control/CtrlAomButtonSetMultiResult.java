/*
 * Turns a multi-button set reply into this subtype by running the edit-multi parser and copying
 * its device index and success flag into a fresh instance, so one parser serves both multi edits
 * and multi deletes.
 */
package com.obderia.netservice.dto.control;

/**
 * Reply to AomButtonSetMulti whether the request was a multi edit or a multi delete: the same
 * <Result><Module index="n">SUCCESS</Module></Result> that CtrlAomButtonEditMultiResult parses.
 */
public class CtrlAomButtonSetMultiResult extends CtrlAomButtonEditMultiResult
{
    public static CtrlAomButtonSetMultiResult parse(String xml)
    {
        CtrlAomButtonEditMultiResult parsed = CtrlAomButtonEditMultiResult.parse(xml);
        CtrlAomButtonSetMultiResult result = new CtrlAomButtonSetMultiResult();

        result.setDevIndex(parsed.getDevIndex());
        result.setSuccess(parsed.isSuccess());

        return result;
    }
}
