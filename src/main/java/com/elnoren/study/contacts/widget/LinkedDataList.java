package com.elnoren.study.contacts.widget;

import android.os.Parcelable;

/**
 * 单向链表实现
 */
public class LinkedDataList<T> {
	/**
	 * Singly linked list; count must track the node count, since isEmpty and bounds checks rely on
	 * it.
	 */
	public Node2 head ;
	public int count ;
	/**
	 * Shared position counter used by the recursive node walks; it must be reset to 0 before each
	 * indexed walk and makes the list unsafe to use from several threads at once.
	 */
	public int cursor;
	
	public LinkedDataList(){
		count = 0 ;
	}
	
	public static LinkedDataList<Parcelable> INSTANCE = new LinkedDataList<Parcelable>() ;
	
	/**
	 * The method is already synchronized and INSTANCE is created at class load, so the inner
	 * checks only matter if INSTANCE is set to null elsewhere.
	 */
	public static synchronized LinkedDataList getInstance(){
		if(INSTANCE == null){
			synchronized (LinkedDataList.class) {
				if(INSTANCE == null){
					INSTANCE = new LinkedDataList<Parcelable>() ;
				}
			}
		}
		return INSTANCE ;
	}
	
	/**
	 * 添加单个数据信息
	 * @param data 数据信息对象
	 */
	public void add(T data){
		if(this.isEmpty()){
			this.head = new Node2(data) ;
		}else{
			// Appending walks the whole chain recursively, so each add costs time proportional to
			// size.
			head.appendValue(data);
		}
		count ++ ;
	}
	
	/**
	 * 清空链表数据
	 */
	public void clear(){
		this.head = null ;
		this.count = 0 ;
	}
	
	/**
	 * 判断对应的数据是否存在
	 * @param data 必须为LinkedDataList中存放的类型
	 * @return true:存在;false:不存在
	 */
	public boolean contains(T data){
		if(this.isEmpty()) return false ;
		return head.contains(data);
	}
	
	/**
	 * 获取对应位置的数据，最开始为0
	 * @param index 数据索引位置
	 * @return 对应数据
	 */
	public T get(int index){
		if(this.isEmpty())return null ;
		cursor = 0 ;
		return head.getAt(index) ;
	}
	
	/**
	 * 判断链表是否为空
	 * @return true:为空数据；false:不为空数据
	 */
	public boolean isEmpty(){
		return count == 0 || head == null ;
	}
	
	/**
	 * 移除对应位置处的数据
	 * @param index 代移除数据索引
	 */
	public void removeAt(int index){
		if(this.isEmpty()) return ;
		
		// Out of range indexes are ignored; node removal would otherwise walk past the tail.
		if(index < 0 || count <= index) return ;
		
		if(index == 0){
			Node2 temp = head ;
			head = temp.next ;
			temp.next = null ;
			count -- ;
			return ;
		}
		
		// Nodes compare cursor against index while stepping, so it must start at 0.
		cursor = 0 ;
		head.removeAt(head, index);
	}
	
	/**
	 * 移除对应的数据
	 * @param data 带移除数据
	 */
	public void remove(T data){
		if(this.isEmpty())return;
		// Matching uses the stored value's equals, so a null value in the list throws here; only
		// the first match is removed.
		if(head.value.equals(data)){
			Node2 temp = head ;
			head = temp.next ;
			temp.next = null ;
			count -- ;
			return ;
		}
		head.removeValue(head , data); 
	}
	
	/**
	 * 更新对应位置处的数据
	 * @param index 数据索引位置
	 * @param data 更新数据
	 */
	public void set(int index , T data){
		if(this.isEmpty()) return ;
		if(index < 0 || count <= index) return ;
		cursor = 0 ;
		head.setAt(index, data);
	}
	
	/**
	 * 更新旧数据为新数据
	 * @param oldData 旧数据
	 * @param newData 新数据
	 */
	public void replace(T oldData , T newData){
		if(this.isEmpty())return ;
		// If oldData is absent the walk reaches a null next and throws.
		head.replaceValue(oldData, newData) ; 
	}
	
	public int size(){
		return count ;
	}

	public Object[] toArray(){
		// An empty list yields null, not an empty array.
		if(this.isEmpty()) return null ;
		Object[] data = new Object[count] ;
		for(int i = 0 ; i < count ; i ++){
			// Each get walks from the head, so this copy is quadratic in size.
			data[i] = get(i) ;
		}
		return data ;
	}
	
	/**
	 * 节点类，泛型实现
	 */
	public class Node2 {
		public T value ;
		public Node2 next ;
		public Node2(T value){
			this.value = value ;
		}
		
		/**
		 * 尾部添加数据
		 * @param data 添加数据
		 */
		public final void appendValue(T data){
			if(next == null){
				next = new Node2(data) ;
			}else{
				next.appendValue(data);
			}
		}
		/**
		 * 判断对应数据是否在链表中
		 * @param data 对应数据
		 * @return true:存在；false:不存在
		 */
		public boolean contains(T data){
			if(value.equals(data)) return true ;
			if(next == null) return false ;
			return next.contains(data) ;
		}
		
		/**
		 * 获取数据对应索引位置的值
		 * @param index 链表中对应数据的索引位置
		 * @return 索引位置的值
		 */
		public T getAt(int index){
			// cursor is incremented after the compare, so the head counts as position 0.
			if(cursor ++ == index){
				return value ;
			}
			return next.getAt(index) ;
		}
		
		/**
		 * 删除对应索引位置处的值
		 * @param node 前节点
		 * @param index 索引位置
		 */
		public void removeAt(Node2 node , int index){
			if(cursor ++ == index){
				node.next = this.next ;
				this.next = null ;
				// Decrements the enclosing list's count, keeping size in step with the chain.
				count -- ;
				return ;
			}
			this.next.removeAt(this, index);
		}
		
		public void removeValue(Node2 node , T data){
			if(this.value.equals(data)){
				node.next = this.next ;
				this.next = null ;
				count -- ;
				return ;
			}
			if(this.next != null){
				this.next.removeValue(this, data);
			}
			
		}
		
		/**
		 * 设置对应位置的值
		 * @param index 对应数据所在索引位置
		 * @param data 需要设置的值
		 */
		public void setAt(int index , T data){
			if(cursor ++ == index){
				this.value = data ;
			}else{
				next.setAt(index, data);
			}
		}
		
		/**
		 * 设置对应的值为新数据
		 * @param oldData 旧数据
		 * @param newData 新数据
		 */
		public void replaceValue(T oldData , T newData){
			if(this.value.equals(oldData)){
				this.value = newData ;
			}else{
				this.next.replaceValue(oldData, newData);
			}
		}
	}
	
}
