// Stand-in for the mini-app container's Pissarro downloader adapter (com.alibaba.ariver), which
// can't be had: the downloader handed to the Pissarro Environment.
package com.alibaba.ariver.pissarroimpl;

public class FishDownloader {
}
