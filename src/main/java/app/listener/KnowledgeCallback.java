/*
 * Callback that delivers one course together with its knowledge entries as an ArrayList.
 */
package app.listener;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;

public interface KnowledgeCallback {
    void onKnowledgeLoaded(Course course, ArrayList<Knowledge> knowledges);
}
