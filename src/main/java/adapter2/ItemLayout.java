package adapter2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 已过时，建议通过{@link ItemProvider#getItemViewType()}和{@link ItemProvider#getLayoutId()}方法来返回自定义的条目类型和布局文件id
 */
@Deprecated
@Target({ElementType.TYPE})//Type注解主要用来注解类的声明，包括接口或抽象类,enum枚举等
@Retention(RetentionPolicy.RUNTIME)
public @interface ItemLayout {
    /**
     * 当前条目的类型
     */
    int viewType();

    /**
     * 当前类型条目对应的布局
     */
    int layout();
}
