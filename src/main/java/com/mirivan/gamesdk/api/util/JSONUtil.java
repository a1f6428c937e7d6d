/*
 * Replies are read in two steps: getJSONCode takes the code from the whole reply, and the list
 * readers take the text of the data array. Every list reader shares one loop and differs only in
 * how an element becomes an object: a constructor taking a JSONObject, or an inline parser for
 * money items.
 */
package com.mirivan.gamesdk.api.util;

import com.mirivan.gamesdk.api.vo.FhDevicesVO;
import com.mirivan.gamesdk.api.vo.FhEmailInfoVO;
import com.mirivan.gamesdk.api.vo.FhMoneyHistoryVO;
import com.mirivan.gamesdk.api.vo.FhMoneyItemVO;
import com.mirivan.gamesdk.api.vo.FhNoticeVO;
import com.mirivan.gamesdk.api.vo.FhPayHistoryVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's replies: {"code": N, "data": ...}.
 */
public class JSONUtil {

    /**
     * The reply's code; a body that is not such an object gives -2, as a read failure does.
     */
    public static int getJSONCode(String json) {
        try {
            // For example, {"code":0,"data":[]} gives 0, while "oops", null or an object without
            // code gives -2.
            return new JSONObject(json).getInt("code");
        } catch (Exception e) {
            return -2;
        }
    }

    /**
     * Lets each list reader supply only its per-element conversion.
     */
    private interface Parser<T> {
        T parse(JSONObject object) throws JSONException;
    }

    /**
     * json must be the text of a JSON array, not the whole reply. "[]" gives an empty list, and
     * one bad element throws and discards the whole list.
     */
    private static <T> List<T> getList(String json, Parser<T> parser) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parser.parse(array.getJSONObject(i)));
        }
        return list;
    }

    public static List<FhDevicesVO> geFhDevicesList(String json) throws JSONException {
        return getList(json, FhDevicesVO::new);
    }

    public static List<FhNoticeVO> getFhNoticeVO(String json) throws JSONException {
        return getList(json, FhNoticeVO::new);
    }

    public static List<FhEmailInfoVO> getFhEmailInfoVO(String json) throws JSONException {
        return getList(json, FhEmailInfoVO::new);
    }

    public static List<FhMoneyHistoryVO> geFhMoneyHistoryVO(String json) throws JSONException {
        return getList(json, FhMoneyHistoryVO::new);
    }

    public static List<FhPayHistoryVO> getFhPayHistoryVO(String json) throws JSONException {
        return getList(json, FhPayHistoryVO::new);
    }

    public static List<FhMoneyItemVO> geFhMoneyListVO(String json) throws JSONException {
        // Both keys are required; a missing or non-numeric value throws and fails the list.
        return getList(json, object -> {
            FhMoneyItemVO item = new FhMoneyItemVO();
            item.setFeihuobi_num(object.getInt("feihuobi_num"));
            item.setFeihuobi_money(object.getInt("feihuobi_money"));
            return item;
        });
    }
}
