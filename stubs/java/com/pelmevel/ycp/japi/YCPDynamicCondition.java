package com.pelmevel.ycp.japi;

import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Map;

/**
 * Stand-in for the platform's dynamic condition interface.
 */
public interface YCPDynamicCondition {

	boolean evaluateCondition(YFSEnvironment env, String strConditionName, Map conditionParams, String strInDoc);
}
