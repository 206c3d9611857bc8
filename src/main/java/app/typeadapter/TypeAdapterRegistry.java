/*
 * Keeps one shared instance of each custom JSON adapter and hands them all to JsonUtils in one
 * call. registerTypeAdapters has to run before any JSON handling that depends on these adapters.
 */
package app.typeadapter;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendTypeAdapter;
import com.elnoren.mobile.json.ListJsonDeserializer;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteInfoTypeAdapter;
import com.elnoren.mobile.note.NoteTypeAdapter;
import com.elnoren.mobile.notify.SelPersonInfoTypeAdapter;
import com.elnoren.study.contacts.SelPersonInfo;

import app.json.JsonUtils;

import java.util.List;

public class TypeAdapterRegistry {

    /**
     * These are static finals created when the class loads, so repeated calls to
     * registerTypeAdapters pass the same adapter instances again.
     */
    public static final ListJsonDeserializer LIST_JSON_DESERIALIZER = new ListJsonDeserializer();

    public static final DynamicRecommendTypeAdapter DYNAMIC_RECOMMEND_ADAPTER = new DynamicRecommendTypeAdapter();

    public static final SelPersonInfoTypeAdapter SEL_PERSON_INFO_ADAPTER = new SelPersonInfoTypeAdapter();

    public static final NoteTypeAdapter NOTE_ADAPTER = new NoteTypeAdapter();

    public static final NoteInfoTypeAdapter NOTE_INFO_ADAPTER = new NoteInfoTypeAdapter();

    public static void registerTypeAdapters() {
        // List is registered as a type hierarchy, while the four model classes below are
        // registered as exact types.
        JsonUtils.registerTypeHierarchyAdapter(List.class, LIST_JSON_DESERIALIZER);
        JsonUtils.registerTypeAdapter(DynamicRecommend.class, DYNAMIC_RECOMMEND_ADAPTER);
        JsonUtils.registerTypeAdapter(SelPersonInfo.class, SEL_PERSON_INFO_ADAPTER);
        JsonUtils.registerTypeAdapter(Note.class, NOTE_ADAPTER);
        JsonUtils.registerTypeAdapter(NoteInfo.class, NOTE_INFO_ADAPTER);
    }
}
