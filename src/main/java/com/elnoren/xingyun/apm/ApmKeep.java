package com.elnoren.xingyun.apm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记不能被混淆的类
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface ApmKeep {
}
