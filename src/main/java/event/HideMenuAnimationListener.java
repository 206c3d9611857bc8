package event;

import com.elnoren.mobile.fanya.ClassPPT;

/**
 * Posted on the EventBus when the courseware folders changed: the folder whose content changed
 * (source), and the folder items were moved into (target), either may be null. Folder pages
 * showing one of them reload.
 */
public class HideMenuAnimationListener {
    public final ClassPPT sourceFolder;
    public final ClassPPT targetFolder;

    public HideMenuAnimationListener(ClassPPT sourceFolder) {
        this(sourceFolder, null);
    }

    public HideMenuAnimationListener(ClassPPT sourceFolder, ClassPPT targetFolder) {
        this.sourceFolder = sourceFolder;
        this.targetFolder = targetFolder;
    }

    public ClassPPT getSourceFolder() {
        return sourceFolder;
    }

    public ClassPPT getTargetFolder() {
        return targetFolder;
    }
}
