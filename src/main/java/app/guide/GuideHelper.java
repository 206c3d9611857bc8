/*
 * Sequences one-time guides on a page. The builder fixes an ordered list of guide names, callers
 * register a runnable per guide, and at most one runnable shows at a time. A guide counts as done
 * once completeGuide stores 1 under its name in the encrypted preferences file named by page, so
 * progress outlives the helper. Showing waits for start() and, in multi-guide mode, for a runnable
 * to be registered for every name. addGuide and completeGuide are what trigger the next guide.
 */
package app.guide;

import android.content.Context;

import app.storage.EncryptedSharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class GuideHelper
{
    
    public final Context context;
    public final String page;
    public final boolean multiGuide;
    public final List<String> guideNames = new ArrayList<>();
    /**
     * Insertion order is show order; in multi-guide mode the map is rebuilt to follow guideNames.
     */
    public final Map<GuideRunnable, GuideShownListener> pendingGuides = new LinkedHashMap<>();
    public boolean started;
    /**
     * Guide on screen; while it is non-null no other guide is shown, and only completeGuide clears
     * it.
     */
    public GuideRunnable currentGuide;
    public final GuideFinishListener finishListener;
    
    public GuideHelper(Builder builder)
    {
        this.context = builder.context;
        this.page = builder.page;
        this.guideNames.addAll(builder.guideNames);
        this.multiGuide = builder.multiGuide;
        this.finishListener = builder.finishListener;
    }
    
    public static Builder builder(Context context)
    {
        return new Builder(context);
    }
    
    public void addGuide(GuideRunnable guide, GuideShownListener guideShown)
    {
        if (multiGuide)
        {
            // Rebuilds the map in guideNames order, moving pending entries over and placing the
            // new guide at its name's position. For names [a, b] with b pending, adding a gives
            // {a, b}. Pending entries whose name is not in guideNames are dropped by the clear
            // below.
            Map<GuideRunnable, GuideShownListener> latestGuides = new LinkedHashMap<>();
            
            for (String name : this.guideNames)
            {
                if (Objects.equals(name, guide.guide))
                {
                    latestGuides.put(guide, guideShown);
                }
                else
                {
                    for (Iterator<Map.Entry<GuideRunnable, GuideShownListener>> iterator = pendingGuides.entrySet().iterator(); iterator.hasNext(); )
                    {
                        Map.Entry<GuideRunnable, GuideShownListener> entry = iterator.next();
                        if (Objects.equals(entry.getKey().guide, name))
                        {
                            latestGuides.put(entry.getKey(), entry.getValue());
                            iterator.remove();
                        }
                    }
                }
            }
            pendingGuides.clear();
            pendingGuides.putAll(latestGuides);
        }
        else
        {
            // Single mode appends in call order. Adding an equal runnable again keeps its place
            // and replaces its listener.
            pendingGuides.put(guide, guideShown);
        }
        showNextGuide();
    }
    
    public void dismissCurrent()
    {
        // Nothing happens when no guide is showing.
        String guide = currentGuide != null ? currentGuide.guide : null;
        if (guide != null)
        {
            completeGuide(guide);
        }
    }
    
    public void completeGuide(String guide)
    {
        // Unknown names throw, so completion is recorded only for names given to the builder.
        if (!guideNames.contains(guide))
        {
            throw new RuntimeException(guide + " 引导不存在");
        }
        EncryptedSharedPreferences.open(context, page).edit().putInt(guide, 1).apply();
        // This is null if no runnable was registered for the name; removing null then leaves the
        // map unchanged.
        GuideRunnable completed = findGuide(guide);
        pendingGuides.remove(completed);
        if (currentGuide == completed)
        {
            currentGuide = null;
        }
        
        // Decided by the stored flags rather than the map. The finish listener fires only when
        // every name in guideNames is recorded as shown.
        if (hasPendingGuide())
        {
            showNextGuide();
        }
        else if (finishListener != null)
        {
            finishListener.onFinish();
        }
    }
    
    public final GuideRunnable findGuide(String guide)
    {
        for (Map.Entry<GuideRunnable, GuideShownListener> entry : pendingGuides.entrySet())
        {
            if (Objects.equals(entry.getKey().guide, guide))
            {
                return entry.getKey();
            }
        }
        return null;
    }
    
    public boolean hasPendingGuide()
    {
        return nextPendingGuide() != null;
    }
    
    public boolean isGuideShown(String guide)
    {
        if (!guideNames.contains(guide))
        {
            throw new RuntimeException(guide + " 引导不存在");
        }
        return EncryptedSharedPreferences.open(context, page).getInt(guide, 0) > 0;
    }
    
    public String nextPendingGuide()
    {
        for (String name : guideNames)
        {
            // A missing key reads as 0, so a guide never completed counts as pending. Names are
            // checked in builder order.
            if (EncryptedSharedPreferences.open(context, page).getInt(name, 0) <= 0)
            {
                return name;
            }
        }
        return null;
    }
    
    public final void showNextGuide()
    {
        
        if (this.currentGuide != null)
        {
            return;
        }
        
        // Nothing is shown before start(). start itself shows nothing, so the next addGuide or
        // completeGuide call does.
        boolean canStart = started;
        if (multiGuide)
        {
            // In multi-guide mode every name needs a registered runnable before any guide is
            // shown.
            for (String name : this.guideNames)
            {
                GuideRunnable guide = findGuide(name);
                if (guide == null)
                {
                    canStart = false;
                }
            }
        }
        
        if (canStart && !pendingGuides.isEmpty())
        {
            // Shows the first map entry: run() is called before the shown listener is told the
            // guide's name.
            Map.Entry<GuideRunnable, GuideShownListener> nextGuide = pendingGuides.entrySet().iterator().next();
            currentGuide = nextGuide.getKey();
            GuideRunnable shown = currentGuide;
            shown.run();
            if (nextGuide.getValue() != null)
            {
                nextGuide.getValue().onGuideShown(shown.guide);
            }
        }
    }
    
    public void start()
    {
        started = true;
    }
    
    public static class Builder
    {
        
        public Context context;
        public String page;
        public boolean multiGuide;
        public List<String> guideNames = new ArrayList<>();
        public GuideFinishListener finishListener;
        
        public Builder(Context applicationContext)
        {
            // Keeps the application context, so a shorter-lived context passed in is not retained.
            this.context = applicationContext.getApplicationContext();
        }
        
        public Builder addGuide(String guide)
        {
            // The order of calls sets the show order; duplicates are kept.
            this.guideNames.add(guide);
            return this;
        }
        
        public GuideHelper build()
        {
            return new GuideHelper(this);
        }
        
        public Builder setPage(String page)
        {
            this.page = page;
            return this;
        }
        
        public Builder setMultiGuide()
        {
            this.multiGuide = true;
            return this;
        }
        
        public Builder setFinishListener(GuideFinishListener linster)
        {
            this.finishListener = linster;
            return this;
        }
    }
    
    public interface GuideFinishListener
    {
        void onFinish();
    }
    
    public interface GuideShownListener
    {
        void onGuideShown(String guide);
    }
}
