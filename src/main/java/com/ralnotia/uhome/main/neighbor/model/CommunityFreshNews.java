package com.ralnotia.uhome.main.neighbor.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * One entry of CommunityHeader's news list. No caller reads any of its values, so it keeps none.
 */
public class CommunityFreshNews extends BaseModel implements Serializable {
}
