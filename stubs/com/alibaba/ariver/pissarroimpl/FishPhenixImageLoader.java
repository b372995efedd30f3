// Stand-in for the mini-app container's Pissarro image loader adapter (com.alibaba.ariver), which
// can't be had: the loader handed to the Pissarro Environment.
package com.alibaba.ariver.pissarroimpl;

public class FishPhenixImageLoader {
}
