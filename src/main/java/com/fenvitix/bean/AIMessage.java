/*
 * Message record whose public fields are each tagged with their JSON key; the string and
 * JSONObject constructors hand their input to JsonSerializable and may throw JSONException.
 */
package com.fenvitix.bean;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AIMessage extends JsonSerializable {

    @JsonProp(value = "ai_content")
    public String ai_content;

    @JsonProp(value = "fuzzy_question_words")
    public String fuzzy_question_words;

    @JsonProp(value = "relevant_question_words")
    public String relevant_question_words;

    /**
     * The element class is named as a string because the List<String> type argument is erased at
     * runtime.
     */
    @JsonList(value = "java.lang.String")
    @JsonProp(value="select_list")
    public List<String> select_list;

    public AIMessage(){}

    public AIMessage(String jsonStr) throws JSONException{
        super(jsonStr);
    }
    public AIMessage(JSONObject jsonObject) throws JSONException{
        super(jsonObject);
    }
}
