/*
 * Builds a course "more" header row by inflating student_course_more_header into this
 * LinearLayout, caching its child views in public fields and forwarding each tap to one
 * ActionListener. Every constructor ends in initViews, so view lookups and click wiring happen
 * once, at construction. After that, the show/hide methods only switch views between VISIBLE and
 * GONE. Every click handler reads actionListener at tap time and does nothing while it is null, so
 * the listener can be registered at any point. The self-test entry also reads selfTestUrl at tap
 * time, so showSelfTest should supply the URL before that entry is tapped.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class StudentMoreHeader extends LinearLayout {
    /**
     * Inflating with a root attaches the layout to it and returns that root, so this field holds
     * this header itself, not the layout's top child.
     */
    public View rootView;
    public View qaLayout;
    public View mistakesLayout;
    public View noteLayout;
    public TextView qaView;
    public TextView discussView;
    public TextView chatView;
    public TextView studyRecordView;
    public TextView resourceView;
    public TextView studyNoteView;
    public TextView classMemberView;
    public View studyRecordDivider;
    public View resourceLayout;

    public TextView certificateView; // 课程证书
    public TextView selfTestView;

    /**
     * Read on every tap rather than captured during wiring, so it can be set or replaced at any
     * time after construction; while it is null, taps are dropped.
     */
    public ActionListener actionListener;

    /**
     * Set only by showSelfTest and passed unchanged to onSelfTestClick; it stays null until that
     * call, and hideSelfTest does not clear it.
     */
    public String selfTestUrl;


    /**
     * No callback carries arguments except onSelfTestClick, which receives the stored self-test
     * URL, so implementers must take any other context from their own state.
     */
    public interface ActionListener {

        // 提问
        void onQaClick();
        // 讨论
        void onDiscussClick();
        // 聊天
        void onChatClick();
        // 学习记录
        void onStudyRecordClick();
        // 课程资源
        void onResourceClick();

        // 课程笔记
        void onStudyNoteClick();

        // 课程同学

        void onClassMemberClick();
        //课程错题集
        void onMistakesClick();

        void onCertificateClick();

        void onSelfTestClick(String url);
    }

    /**
     * Construction from code chains to the two-argument form with null attributes, which passes
     * style attribute 0, so every path reaches the same initViews call.
     */
    public StudentMoreHeader(Context context) {
        this(context, null);
    }

    public StudentMoreHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentMoreHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with this as the root adds the layout's children directly under this LinearLayout,
     * so the findViewById calls below search that content. Each entry that gets a click listener
     * is dereferenced right after lookup, so its id must exist in the layout.
     */
    public final void initViews() {
        rootView = View.inflate(getContext(), R.layout.student_course_more_header, this);
        studyRecordDivider = findViewById(R.id.divider_study_record);
        qaLayout = findViewById(R.id.ll_qa);
        mistakesLayout = findViewById(R.id.ll_mistakes);
        // The mistakes entry listens on its whole layout, while the other entries listen on their
        // TextViews, so here the container itself takes the tap.
        mistakesLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onMistakesClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        qaView = (TextView) findViewById(R.id.tv_qa);
        qaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onQaClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        discussView = (TextView) findViewById(R.id.tv_discuss);
        discussView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onDiscussClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        chatView = (TextView) findViewById(R.id.tv_chat);
        chatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onChatClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        studyRecordView = (TextView) findViewById(R.id.tv_study_record);
        studyRecordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onStudyRecordClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The resource and note layouts are kept only for visibility control; their taps are taken
        // by the text views looked up next.
        resourceLayout = findViewById(R.id.ll_resource);
        resourceView = (TextView) findViewById(R.id.tv_resource);
        resourceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onResourceClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        noteLayout = findViewById(R.id.ll_note);
        studyNoteView = (TextView) findViewById(R.id.tv_study_note);
        studyNoteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onStudyNoteClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        classMemberView = (TextView) findViewById(R.id.tv_class_member);
        classMemberView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onClassMemberClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        certificateView = (TextView) findViewById(R.id.tv_course_certificate);
        certificateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onCertificateClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        selfTestView = (TextView) findViewById(R.id.tv_course_self_test);
        selfTestView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    // Passes the URL current at tap time; if showSelfTest was never called, this
                    // is null.
                    actionListener.onSelfTestClick(selfTestUrl);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * The show/hide methods use GONE, which also frees the entry's space in the row. Each one
     * skips silently when its view reference is null.
     */
    public void hideClassMember() {
        if (classMemberView != null) {
            classMemberView.setVisibility(GONE);
        }
    }

    public void showChat() {
        if (chatView != null) {
            chatView.setVisibility(VISIBLE);
        }
    }

    public void hideChat() {
        if (chatView != null) {
            chatView.setVisibility(GONE);
        }
    }

    public void showClassMember() {
        if (classMemberView != null) {
            classMemberView.setVisibility(VISIBLE);
        }
    }

    public void showDiscuss() {
        if (discussView != null) {
            discussView.setVisibility(VISIBLE);
        }
    }

    public void hideDiscuss() {
        if (discussView != null) {
            discussView.setVisibility(GONE);
        }
    }

    /**
     * Maps the flag directly, true to VISIBLE and false to GONE, and applies it to the whole
     * mistakes layout rather than a single text view.
     */
    public void setMistakesVisible(boolean isVisible) {
        if (isVisible) {
            mistakesLayout.setVisibility(VISIBLE);
        } else {
            mistakesLayout.setVisibility(GONE);
        }
    }

    public void setNoteVisible(boolean isVisible) {
        if (isVisible) {
            noteLayout.setVisibility(VISIBLE);
        } else {
            noteLayout.setVisibility(GONE);
        }
    }

    public void showQaLayout() {
        if (qaLayout != null) {
            qaLayout.setVisibility(VISIBLE);
        }
    }

    public void hideQaLayout() {
        if (qaLayout != null) {
            qaLayout.setVisibility(GONE);
        }
    }

    public void showResourceLayout() {
        if (resourceLayout != null) {
            resourceLayout.setVisibility(VISIBLE);
        }
    }

    public void hideResourceLayout() {
        if (resourceLayout != null) {
            resourceLayout.setVisibility(GONE);
        }
    }

    /**
     * Stores the URL before showing the entry, so a tap right after this call already forwards the
     * new value; calling again replaces the URL.
     */
    public void showSelfTest(String url) {
        this.selfTestUrl = url;
        if (selfTestView != null) {
            selfTestView.setVisibility(VISIBLE);
        }
    }

    public void hideSelfTest() {
        if (selfTestView != null) {
            selfTestView.setVisibility(GONE);
        }
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type, so it only stores the
     * callback target and puts no click handler on the header view itself.
     */
    public void setOnClickListener(ActionListener l) {
        this.actionListener = l;
    }

    public void showStudyRecord() {
        if (studyRecordView != null) {
            studyRecordView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the same divider as hideStudyRecordDivider; either call has the same effect.
     */
    public void hideDivider() {
        if (studyRecordDivider != null) {
            studyRecordDivider.setVisibility(GONE);
        }
    }

    public void showCertificate() {
        if (certificateView != null) {
            certificateView.setVisibility(VISIBLE);
        }
    }

    public void hideCertificate() {
        if (certificateView != null) {
            certificateView.setVisibility(GONE);
        }
    }

    public void hideStudyRecord() {
        if (studyRecordView != null) {
            studyRecordView.setVisibility(GONE);
        }
    }

    public void hideStudyRecordDivider() {
        if (studyRecordDivider != null) {
            studyRecordDivider.setVisibility(GONE);
        }
    }
}
