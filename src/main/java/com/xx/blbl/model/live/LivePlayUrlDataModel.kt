/*
 * A class with no fields, used as the answer type of getLivePlayInfo.
 */
package com.xx.blbl.model.live

class LivePlayUrlDataModel
