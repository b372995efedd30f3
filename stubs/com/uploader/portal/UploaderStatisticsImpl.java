// Stand-in for the file uploader SDK's portal (com.uploader.portal), which can't be had:
// its statistics sink.
package com.uploader.portal;

public class UploaderStatisticsImpl {
}
