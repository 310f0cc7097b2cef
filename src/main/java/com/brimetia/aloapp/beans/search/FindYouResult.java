package com.brimetia.aloapp.beans.search;

import java.util.List;
import java.util.Map;

import quavarix.android.framework.data.user.model.UserModel;
import quavarix.android.framework.network.result.ResultData;

/**
 * Users found for a keyword; highlightMap holds, by user id, the part of the name that matched.
 */
public class FindYouResult extends ResultData {
    public String keyword;
    public List<UserModel> list;
    public Map<String, String> highlightMap;
}
