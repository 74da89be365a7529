/*
 * The two states of upload work: IDLE when free, RUNNING while busy.
 */
package com.privilin.hmcp.cloud;

enum WorkStatus {

    /**
     * 空闲中
     **/
    IDLE,

    /**
     * 上传中
     **/
    RUNNING,

}
