/*
 * Collects a selection of receivers (persons, departments, groups, classes, chat groups and common
 * receivers) in six typed lists and mirrors their entries into one flat SelDataInfo. The inner
 * ArrayListObj forwards add, addAll, remove and clear to that mirror, so callers change the
 * selection through the typed lists or the addItem, removeItem and set methods. updateData derives
 * list_person_all from list_person, optionally de-duplicated, and getItem indexes groups, then
 * departments, then that derived list. writeToParcel stores the selection and the Parcel
 * constructor rebuilds it, optionally pulling extra persons from a static list filled by
 * setStaticPersonData.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelPersonInfo implements Parcelable {
	public ArrayListObj<ContactPersonInfo> list_person;
	public ArrayListObj<ContactsDepartmentInfo> list_dept;
	public ArrayListObj<Group> list_group;
	public ArrayListObj<Clazz> list_clazz;
	public ArrayListObj<AttChatGroup> list_chat_group;
	public ArrayListObj<CommonReceiver> list_common;
	/**
	 * Filled from list_person by updateData. Despite the transient modifier, the Parcel code
	 * writes and reads it like the other lists.
	 */
	private transient ArrayListObj<ContactPersonInfo> list_person_all;
	/**
	 * When true, the Parcel constructor appends the contents of TEMP_LIST_PERSON to list_person.
	 */
	private boolean useStaticData = false;
	private SelDataInfo selDataInfo = new SelDataInfo();

	/**
	 * Shared by all instances because it is static. The no-arg constructor, clear and the Parcel
	 * constructor all empty it, so data staged by setStaticPersonData survives only until the next
	 * of those runs.
	 */
	private static ArrayList<ContactPersonInfo> TEMP_LIST_PERSON = new ArrayList<ContactPersonInfo>();

	/**
	 * Copies staticList into the static holder and sets the flag. writeToParcel then records only
	 * the flag, and the Parcel constructor adds these persons to list_person, which depends on
	 * both ends seeing this same static field. A null staticList throws from addAll.
	 */
	public void setStaticPersonData(List<ContactPersonInfo> staticList) {
		TEMP_LIST_PERSON.clear();
		TEMP_LIST_PERSON.addAll(staticList);
		useStaticData = true;
	}

	/**
	 * An inner, non-static class, so each list reaches its owner's selDataInfo. add, addAll, both
	 * remove forms and clear update the mirror before changing the list itself.
	 */
	public class ArrayListObj<T extends Parcelable> extends ArrayList<T> {
		private static final String DATA_KEY = "data_key";

		public ArrayListObj() {
			super();
		}

		public ArrayListObj(@NonNull Collection<? extends T> c) {
			super(c);
		}

		@Override
		public T remove(int index) {
			// The element is fetched before super.remove so its mirror entry can still be found.
			// An out-of-range index throws from get before anything changes.
			selDataInfo.remove(this.get(index));
			return super.remove(index);
		}

		@Override
		public boolean remove(Object object) {
			selDataInfo.remove(object);
			return super.remove(object);
		}

		@Override
		public void clear() {
			// Without this check, get(0) below would throw on an empty list.
			if (size() == 0) {
				return;
			}
			// Mirror entries are pruned when the runtime class of getObj() equals that of the
			// first element. Clearing list_person therefore drops person entries from the mirror
			// and leaves departments and groups in place.
			Class classz = ((Parcelable) get(0)).getClass();
			for (int i = 0; i < selDataInfo.size(); i++) {
				Object item = selDataInfo.get(i).getObj();
				if (item.getClass() == classz) {
					selDataInfo.remove(i);
					// Stepping back compensates for the shift after removing at i, so the item now
					// at i is not skipped.
					i--;
				}
			}
			super.clear();
		}

		@Override
		public boolean addAll(Collection<? extends T> collection) {
			for (T parcelable : collection) {
				selDataInfo.addItem(parcelable);
			}
			return super.addAll(collection);
		}

		@Override
		public boolean add(T t) {
			selDataInfo.addItem(t);
			return super.add(t);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof ArrayListObj<?>)) {
				return false;
			}
			ArrayListObj<?> list = (ArrayListObj<?>) obj;
			if (this.size() != list.size()) {
				return false;
			}
			ArrayList<?> temlist = new ArrayList(this);
			boolean retainAll = temlist.retainAll(list);
			return !retainAll;
		}
	}

	public SelPersonInfo() {
		// Constructing any instance discards static data staged by another instance.
		TEMP_LIST_PERSON.clear();
		list_person = new ArrayListObj<ContactPersonInfo>();
		list_person_all = new ArrayListObj<ContactPersonInfo>();
		list_dept = new ArrayListObj<ContactsDepartmentInfo>();
		list_group = new ArrayListObj<Group>();
		list_clazz = new ArrayListObj<>();
		list_chat_group = new ArrayListObj<>();
		list_common = new ArrayListObj<CommonReceiver>();
	}

	/**
	 * Appends all of list with no duplicate check, and ArrayListObj.addAll mirrors each entry.
	 */
	public void addDepartmentInfoList(List<ContactsDepartmentInfo> list,
			boolean isUnitDeparts) {
		list_dept.addAll(list);
	}

	public void addGroupList(List<Group> list) {
		// Each group is passed to selDataInfo twice, once by list_group.addAll and once by this
		// loop. The second call depends on SelDataInfo's contains check to add nothing.
		list_group.addAll(list);
		for (Group group : list) {
			selDataInfo.addItem(group);
		}
	}

	public void addItem(Object obj) {
		// Dispatches on runtime type to the matching list and skips objects already present by
		// that type's equals. Objects of any other type, and null, are ignored.
		if (obj instanceof ContactPersonInfo) {
			if (!list_person.contains(obj)) {
				list_person.add((ContactPersonInfo) obj);
			}
		} else if (obj instanceof ContactsDepartmentInfo) {
			if (!list_dept.contains(obj)) {
				list_dept.add((ContactsDepartmentInfo) obj);
			}
		} else if (obj instanceof Group) {
			if (!list_group.contains(obj)) {
				list_group.add((Group) obj);
			}
		} else if (obj instanceof Clazz) {
			if (!list_clazz.contains(obj)) {
				list_clazz.add((Clazz) obj);
			}
		} else if (obj instanceof AttChatGroup) {
			if (!list_chat_group.contains(obj)) {
				list_chat_group.add((AttChatGroup) obj);
			}
		} else if (obj instanceof CommonReceiver) {
			if (!list_common.contains(obj)) {
				list_common.add((CommonReceiver) obj);
			}
		}

	}

	public void addPersonList(List<ContactPersonInfo> list) {
		list_person.addAll(list);
		for (ContactPersonInfo info : list) {
			selDataInfo.addItem(info);
		}
	}

	public void addPersonList(List<ContactPersonInfo> list, int searchType) {
		// Tags every person with searchType before adding, which mutates the caller's objects, so
		// getPersonList and setPersonList can later select them by that type. A null list is
		// ignored.
		if (list == null) {
			return;
		}
		for (ContactPersonInfo info : list) {
			info.setType(searchType);
		}
		addPersonList(list);
	}

	public void clear() {
		// The typed lists are emptied first, each pruning its own class from the mirror, and then
		// selDataInfo is cleared outright to drop anything left over.
		TEMP_LIST_PERSON.clear();
		list_person.clear();
		list_dept.clear();
		list_group.clear();
		list_chat_group.clear();
		list_common.clear();
		list_clazz.clear();

		list_person_all.clear();
		selDataInfo.clear();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// The mirror sizes are compared first as a cheap test, then each typed list through
		// ArrayListObj.equals, which ignores order. list_person_all and useStaticData take no
		// part.
		if (o == null) {
			return false;
		}
		if (!(o instanceof SelPersonInfo)) {
			return false;
		}
		SelPersonInfo other = (SelPersonInfo) o;
		if (other.selDataInfo.size() != this.selDataInfo.size()) {
			return false;
		}
		if (!other.list_person.equals(list_person)) {
			return false;
		}
		if (!other.list_clazz.equals(list_clazz)) {
			return false;
		}
		if (!other.list_dept.equals(list_dept)) {
			return false;
		}
		if (!other.list_group.equals(list_group)) {
			return false;
		}
		if (!other.list_chat_group.equals(list_chat_group)) {
			return false;
		}
		if (!other.list_common.equals(list_common)) {
			return false;
		}
		return true;
	}

	public ArrayList<ContactsDepartmentInfo> getDepartmentList(
			boolean isUnitDeparts) {
		// With isUnitDeparts true, only items whose getCustom() is not 1 are returned, and with
		// false only those equal to 1. For example, custom values [1, 0, 2] with true give the
		// items with 0 and 2.
		ArrayList<ContactsDepartmentInfo> list = new ArrayList<ContactsDepartmentInfo>();
		for (ContactsDepartmentInfo item : list_dept) {
			boolean custom = item.getCustom() == 1;
			if (custom == !isUnitDeparts) {
				list.add(item);
			}
		}
		return list;
	}

	public Object getItem(int postion) {
		// Positions run over groups, then departments, then list_person_all. For example, with 2
		// groups and 3 departments, position 4 is list_dept.get(2) and position 6 is
		// list_person_all.get(1). The last range reflects updateData's most recent run, and
		// positions past the end throw.
		int groupSize = list_group.size();
		if (postion < groupSize) {
			return list_group.get(postion + 0);
		} else if (postion < groupSize + list_dept.size()) {
			return list_dept.get(postion - groupSize);
		} else {
			return list_person_all.get(postion - groupSize - list_dept.size());
		}
	}

	public ArrayList<Group> getList_group() {
		// Returns a plain copy, so edits to it touch neither list_group nor the mirror.
		ArrayList<Group> list = new ArrayList<Group>();
		list.addAll(list_group);
		return list;
	}

	public ArrayList<ContactPersonInfo> getList_person_all() {
		// Hands out the live ArrayListObj, so edits through it also update selDataInfo.
		return list_person_all;
	}

	public ArrayList<ContactPersonInfo> getPersonList(int... type) {
		// With no types, or a null array, returns the live list_person itself. Otherwise it builds
		// a new list of persons whose type matches any given value. For example, getPersonList(1,
		// 3) keeps types 1 and 3 in their original order.
		if (type == null || type.length == 0) {
			return list_person;
		}
		ArrayList<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>();
		for (ContactPersonInfo item : list_person) {
			for (int cType : type) {
				if (item.getType() == cType) {
					list.add(item);
					break;
				}
			}
		}
		return list;
	}

	public SelDataInfo getSelDataInfo() {
		// Rebuilds from the typed lists only when empty, e.g. when called from the Parcel
		// constructor.
		if (selDataInfo.isEmpty() && getSize() > 0) {
			// The rebuild order (groups, chat groups, common receivers, departments, classes,
			// persons) fixes the order of the returned list.
			for (Group group : list_group) {
				selDataInfo.addItem(group);
			}
			for (AttChatGroup group : list_chat_group) {
				selDataInfo.addItem(group);
			}
			for (CommonReceiver cr : list_common) {
				selDataInfo.addItem(cr);
			}

			for (ContactsDepartmentInfo dept : list_dept) {
				selDataInfo.addItem(dept);
			}
			for (Clazz clazz : list_clazz) {
				selDataInfo.addItem(clazz);
			}
			for (ContactPersonInfo person : list_person) {
				selDataInfo.addItem(person);
			}
		}
		return selDataInfo;
	}

	public int getSize() {
		return list_person.size() + list_dept.size() + list_group.size() + list_clazz.size() + list_chat_group.size() + list_common.size();
	}

	public boolean isUseStaticData() {
		return useStaticData;
	}

	/**
	 * @param puid
	 *            用户编号
	 */

	public void removeAllPersonByPuid(String puid) {
		if (StringUtils3.isEmpty(puid)) {
			return;
		}
		// Walks backwards so that removing at i does not shift entries not yet visited.
		for (int i = list_person.size() - 1; i >= 0; i--) {
			ContactPersonInfo info = list_person.get(i);
			if (puid.equals(info.getPuid())) {
				list_person.remove(i);
				selDataInfo.remove(info);
			}
		}
	}

	/**
	 * @param uid
	 *            用户ID
	 */

	public void removeAllPersonByUid(String uid) {
		if (StringUtils3.isEmpty(uid)) {
			return;
		}
		// Same backward walk as removeAllPersonByPuid, matching on getUid instead.
		for (int i = list_person.size() - 1; i >= 0; i--) {
			ContactPersonInfo info = list_person.get(i);
			if (uid.equals(info.getUid())) {
				list_person.remove(i);
				selDataInfo.remove(info);
			}
		}
	}

	public void removeItem(Object obj) {

		// The typed list for the object's runtime type prunes the mirror itself. The direct
		// selDataInfo.remove afterwards also drops objects of any other type from the mirror.
		if (obj instanceof ContactPersonInfo) {
			list_person.remove(obj);
		} else if (obj instanceof ContactsDepartmentInfo) {
			list_dept.remove(obj);
		} else if (obj instanceof Group) {
			list_group.remove(obj);
		} else if (obj instanceof AttChatGroup) {
			list_chat_group.remove(obj);
		} else if (obj instanceof CommonReceiver) {
			list_common.remove(obj);
		} else if (obj instanceof Clazz) {
			list_clazz.remove(obj);
		}
		selDataInfo.remove(obj);
	}

	public void setDepartmentInfoList(List<ContactsDepartmentInfo> list,
			boolean isUnitDepts) {
		// Replaces one side of the departments only. With isUnitDepts true it drops those whose
		// getCustom() is not 1, and with false those equal to 1, which is the same split as
		// getDepartmentList, so the other side survives. The incoming list is then appended
		// unchecked.
		for (int i = list_dept.size() - 1; i >= 0; i--) {
			boolean custom = list_dept.get(i).getCustom() == 1;
			if (custom == !isUnitDepts) {
				list_dept.remove(i);
			}
		}
		addDepartmentInfoList(list, isUnitDepts);
	}

	public void setPersonList(List<ContactPersonInfo> list, int type) {
		// Replaces every person of one type. Those whose getType() equals type are dropped,
		// walking backwards, then list is added re-tagged with type through addPersonList. Persons
		// of other types are kept.
		for (int i = list_person.size() - 1; i >= 0; i--) {
			ContactPersonInfo info = list_person.get(i);
			if (info.getType() == type) {
				list_person.remove(i);
				selDataInfo.remove(info);
			}
		}
		addPersonList(list, type);
	}

	public void setUseStaticData(boolean useStaticData) {
		this.useStaticData = useStaticData;
	}

	public void updateData(boolean isDistinct) {
		// Clearing this ArrayListObj also prunes mirror entries of its first element's class, and
		// the addAll calls below mirror the kept persons again.
		list_person_all.clear();
		if (isDistinct) {
			// With isDistinct, a person of a listed type is skipped if it equals one already kept,
			// and every other person is kept. For example, types [0, 0, 5, 5] with each pair equal
			// yield [0, 5, 5].
			ArrayList<ContactPersonInfo> distinctList = new ArrayList<ContactPersonInfo>();
			for (ContactPersonInfo info : list_person) {
				boolean add = true;
				int infoType = info.getType();
				// only persons of these types are de-duplicated
				if (infoType == 6
						|| infoType == 7
						|| infoType == 9
						|| infoType == 0
						|| infoType == 12
						|| infoType == 13
						|| infoType == 14
						|| infoType == 15) {
					for (ContactPersonInfo addItem : distinctList) {
						boolean eq = info.equals(addItem);
						if (eq) {
							add = false;
							break;
						}
					}
				} else {
					add = true;
				}
				if (add) {
					distinctList.add(info);
				}
			}
			list_person_all.addAll(distinctList);
		} else {
			list_person_all.addAll(list_person);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Seven lists are written, then the flag. The Parcel constructor reads them in exactly
		// this order (persons, departments, groups, chat groups, common, classes, all persons), so
		// any change must be made in both places. selDataInfo is not written.
		dest.writeTypedList(list_person);
		dest.writeTypedList(list_dept);
		dest.writeTypedList(list_group);
		dest.writeTypedList(list_chat_group);
		dest.writeTypedList(list_common);
		dest.writeTypedList(list_clazz);
		dest.writeTypedList(list_person_all);
		dest.writeByte(useStaticData ? (byte) 1 : (byte) 0);
	}

	public SelPersonInfo(Parcel in) {
		// Wrapping through the copy constructor bypasses add, so selDataInfo is rebuilt by
		// getSelDataInfo once all lists are read.
		list_person = new ArrayListObj<>(in.createTypedArrayList(ContactPersonInfo.CREATOR));
		list_dept = new ArrayListObj<>(
				in.createTypedArrayList(ContactsDepartmentInfo.CREATOR));
		list_group = new ArrayListObj<Group>(in.createTypedArrayList(Group.CREATOR));
		list_chat_group = new ArrayListObj<>(in.createTypedArrayList(AttChatGroup.CREATOR));
		list_common = new ArrayListObj<>(in.createTypedArrayList(CommonReceiver.CREATOR));
		list_clazz = new ArrayListObj<>(in.createTypedArrayList(Clazz.CREATOR));

		list_person_all = new ArrayListObj<ContactPersonInfo>(
				in.createTypedArrayList(ContactPersonInfo.CREATOR));
		// When the flag is set, persons staged by setStaticPersonData are appended through
		// ArrayListObj.addAll. The static list is then emptied either way, so it cannot carry into
		// a later instance.
		useStaticData = in.readByte() != 0;
		if (useStaticData) {
			list_person.addAll(TEMP_LIST_PERSON);
		}
		TEMP_LIST_PERSON.clear();
		selDataInfo = new SelDataInfo();
		getSelDataInfo();
	}

	public static final Parcelable.Creator<SelPersonInfo> CREATOR = new Parcelable.Creator<SelPersonInfo>() {
		@Override
		public SelPersonInfo createFromParcel(Parcel source) {
			return new SelPersonInfo(source);
		}

		@Override
		public SelPersonInfo[] newArray(int size) {
			return new SelPersonInfo[size];
		}
	};
}
