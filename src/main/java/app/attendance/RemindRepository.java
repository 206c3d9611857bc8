/*
 * Wraps the reminder and reminder-config DAOs of WiFiDataBase behind one shared repository.
 * Reminder-info reads and deletes are keyed on the account that AccountManager currently reports.
 * Each method is a single synchronous DAO call whose result is passed back unchanged.
 */
package app.attendance;

import android.content.Context;

import com.elnoren.mobile.office.bean.RemindConfig;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.mobile.office.datarepository.WiFiDataBase;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public   class RemindRepository {
    public  static volatile RemindRepository INSTANCE;
    public WiFiDataBase database;
    public AccountManager accountManager;

    /**
     * Both the database handle and the account manager are looked up once here and kept for the
     * repository's lifetime.
     */
    public RemindRepository(Context context){
      this.database = WiFiDataBase.getInstance(context.getApplicationContext());
      this.accountManager = AccountManager.getInstance();
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static RemindRepository getInstance(Context context){
        if(INSTANCE == null){
            synchronized (RemindRepository.class){
                if(INSTANCE == null){
                    INSTANCE = new RemindRepository(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }


    /**
     * The current account's puid is passed with the id, so this delete and the two lookups below
     * are keyed on both values.
     */
    public int deleteRemindInfo( long id){
      return this.database.remindInfoDao().deleteRemind(id,accountManager.getAccount().getPuid());
    }
    /**
     * Unlike the reminder-info calls, this delete is keyed on bindRemindId alone, with no account
     * puid.
     */
    public int deleteBindRemind(long bindRemindId){
        return    this.database.remindConfigDao().deleteByBindRemindId(bindRemindId);
    }
    public RemindInfo getRemindInfo(long id){
        return    this.database.remindInfoDao().findRemind(id,accountManager.getAccount().getPuid());
    }
    public RemindConfig getRemindConfig(long id){
        return this.database.remindConfigDao().findConfigById(id);
    }
   public RemindInfo getBindRemindInfo(long id){
        return    this.database.remindConfigDao().findRemindInfo(id,accountManager.getAccount().getPuid());
   }
   /**
    * Takes the puid from the caller rather than from the current account.
    */
   public List<RemindInfo> getRemindInfosByPuid(String puid){
      return  this.database.remindInfoDao().findByPuid(puid);
   }
   public long saveRemindInfo(RemindInfo remindInfo){
      return  this.database.remindInfoDao().insertRemind(remindInfo);
   }
  public long saveRemindConfig(RemindConfig remindConfig){
      return this.database.remindConfigDao().insertConfig(remindConfig);
  }
  public int updateRemindInfo(RemindInfo remindInfo){
      return this.database.remindInfoDao().updateRemind(remindInfo);
  }
 public int updateRemindConfig(RemindConfig remindConfig){
      return this.database.remindConfigDao().updateConfig(remindConfig);
  }
}
