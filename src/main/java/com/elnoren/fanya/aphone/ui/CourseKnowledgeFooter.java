/*
 * Provides a footer view for a course knowledge list whose only behaviour is showing or hiding the
 * inner content_view that it inflates from course_knowledge_footer.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;

public class CourseKnowledgeFooter extends RelativeLayout {
    public View contentView;

    public CourseKnowledgeFooter(Context context) {
        this(context,null);
    }

    public CourseKnowledgeFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CourseKnowledgeFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated with this as parent, so content_view is found inside this footer;
        // hide and show toggle that child, not the footer itself.
        inflate(getContext(), R.layout.course_knowledge_footer,this);
        contentView = findViewById(R.id.content_view);
    }

    public void hide(){
        if (contentView.getVisibility() != GONE){
            contentView.setVisibility(GONE);
        }
    }

    public void show(){
        if (contentView.getVisibility() != VISIBLE){
            contentView.setVisibility(VISIBLE);
        }
    }
}
