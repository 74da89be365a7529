package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * 执行命令的参数
 */
public interface IParameter extends Serializable {
}
