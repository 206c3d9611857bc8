/*
 * Category data access that extends ClassifyDao2. Once a category is deleted, it clears that
 * category from shelf entries through SqliteShelfDao; the other operations pass straight to the
 * parent.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;

import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Classify;

public class ClassifyDao extends ClassifyDao2 {

    private Context context;

    private ShelfDao shelfDao;

    public ClassifyDao(Context context) {
        super(context);
        this.context = context.getApplicationContext();
        shelfDao = new SqliteShelfDao(context.getApplicationContext());
        // Replaces the inherited resolver with one taken from the application context.
        contentResolver = context.getApplicationContext()
                .getContentResolver();
    }

    @Override
    public boolean delete(String uuid) {
        boolean delete = super.delete(uuid);
        // Shelf entries are cleared only when the parent returns true, so a failed delete leaves
        // them referring to the category.
        if (delete) {
            //取消分类
            shelfDao.changeClassify(uuid, null);
        }
        return delete;
    }

    @Override
    public boolean insert(Classify classify) {
        return super.insert(classify);

    }

    @Override
    public boolean insertIfNotExist(Classify classify) {
        return super.insertIfNotExist(classify);
    }

    @Override
    public boolean update(String uuid, String name) {
        return super.update(uuid, name);
    }
}
