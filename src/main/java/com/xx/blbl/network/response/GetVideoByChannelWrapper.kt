/*
 * Empty class with no fields, so it carries no data of its own.
 */
package com.xx.blbl.network.response

class GetVideoByChannelWrapper
