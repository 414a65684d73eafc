/*
 * Keeps a persistent two-way map between bookshelf group names and integer ids. It is stored as
 * name-to-int entries in the "dir-map" preferences and mirrored in two in-memory maps. The
 * constructor reloads every entry and restores the id counter. getOrCreateId, removeId and
 * pruneStaleGroups change the maps and the preferences together under the write lock, while
 * getName reads under the read lock. Ids 0 to 4 have fixed built-in names, and custom ids start
 * above 10.
 */
package com.zalratec.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalratec.ReaderApplication;
import com.zalratec.modal.DBReadRecord;
import com.utils.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DirManager{
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    protected ReadWriteLock lock;
    /**
     * Last id handed out; a new group gets one more, so the first one is 11.
     */
    private AtomicInteger nextGroupId = new AtomicInteger(10);
    private Map<String, Integer> nameToId;
    private Map<Integer, String> idToName;

    /**
     * Built-in names that getOrCreateId refuses.
     */
    private HashSet<String> reservedNames;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that thread-safe.
     */
    private static class InstanceHolder{
        public static final DirManager INSTANCE = new DirManager();
    }

    private DirManager(){
        prefs = ReaderApplication.getInstance().getSharedPreferences("dir-map", Context.MODE_PRIVATE);
        editor = prefs.edit();
        lock = new ReentrantReadWriteLock();
        int maxId = 10;
        idToName = new HashMap<>();
        try {
            // Every preference value is read as an Integer; an exception while reading is ignored
            // and leaves idToName only partly filled.
            nameToId = (Map<String, Integer>) prefs.getAll();
            for (Map.Entry<String, Integer> entry : nameToId.entrySet()) {
                if (entry.getValue() > maxId) {
                    maxId = entry.getValue();
                }
                idToName.put(entry.getValue(), entry.getKey());
            }
        }catch(Exception ex){
        }
        if(nameToId == null){
            nameToId = new HashMap<>();
        }

        reservedNames = new HashSet<>();
        reservedNames.add("书架");
        reservedNames.add("养肥区");
        reservedNames.add("藏经阁");
        reservedNames.add("本地书籍");
        reservedNames.add("网页收藏");

        // The counter starts at the largest stored id, or 10 when none is larger, so ids are not
        // reused after a restart.
        nextGroupId.set(maxId);
    }

    public static DirManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the new id; -2 for an empty name or one of 20 or more characters; -3 once more than
     * 1200 names are stored; -1 for a reserved or already present name, whose existing id is not
     * returned. Example: with groups up to id 14, a new name gets 15 and is committed to
     * preferences at once.
     */
    public int getOrCreateId(String name){
        int groupId = -1;
        if(TextUtils.isEmpty(name) || name.length() >= 20){
            return -2; //非法参数
        }else{
            try {
                lock.writeLock().lock();
                // an already existing or a reserved name yields -1
                if (!nameToId.containsKey(name)) {
                    if(reservedNames.contains(name)){
                        return -1;
                    }
                    if (nameToId.size() > 1200) {
                        return -3; //不能超过1200个合法分组名
                    }
                    groupId = nextGroupId.addAndGet(1);
                    nameToId.put(name, groupId);
                    idToName.put(groupId, name);
                    editor.putInt(name, groupId);
                    editor.commit();
                }
            } finally {
                lock.writeLock().unlock();
            }
            return groupId;
        }
    }

    /**
     * Ids of 10 and below are never removed, and an unknown id is a no-op.
     */
    public void removeId(int groupId){
        if(groupId <= 10){
            return;
        }
        try{
            lock.writeLock().lock();
            if(idToName.containsKey(groupId)){
                String name = idToName.get(groupId);
                nameToId.remove(name);
                idToName.remove(groupId);
                editor.remove(name);
                editor.commit();
            }
        }finally{
            lock.writeLock().unlock();
        }
    }

    /**
     * An unknown id yields a generated name ending in the id, never null.
     */
    public String getName(int groupId){
        switch(groupId){
            case 0:
                return "书架";
            case 1:
                return "养肥区";
            case 2:
                return "藏经阁";
            case 3:
                return "本地书籍";
            case 4:
                return "网页收藏";
        }
        try{
            lock.readLock().lock();
            if(idToName.containsKey(groupId)){
                return idToName.get(groupId);
            }
        }finally{
            lock.readLock().unlock();
        }

        return "匿名分组" + groupId;
    }

    /**
     * Only ids 1 and 2 have a tip; the others get null.
     */
    public String getTip(int groupId){
        String tip = null;
        switch(groupId){
            case 1:
                tip = "追更太累？养肥了再宰!";
                break;
            case 2:
                tip = "经典应该被小心收藏";
                break;
        }

        return tip;
    }

    /**
     * Drops every custom group that no record from getRecordsByArea(10) names as its bookshelf
     * area. When that list is null or empty, all groups go and the counter returns to 10;
     * otherwise the counter is left unchanged.
     */
    public void pruneStaleGroups(){
        try{
            lock.writeLock().lock();
            List<DBReadRecord> bookList = BookshelfManager.getInstance().getRecordsByArea(10);
            if(bookList == null || bookList.size() == 0){
                nameToId.clear();
                idToName.clear();
                editor.clear();
                editor.commit();
                nextGroupId.set(10);
            }else{
                HashSet<Integer> bookGroupIdSet = new HashSet<>();
                for(DBReadRecord record: bookList){
                    bookGroupIdSet.add(record.getBookshelfArea());
                }

                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking idToName.
                Iterator<Map.Entry<Integer, String>> iterator = idToName.entrySet().iterator();
                while(iterator.hasNext()){
                    Map.Entry<Integer, String> entry = iterator.next();
                    if(!bookGroupIdSet.contains(entry.getKey())){
                        nameToId.remove(entry.getValue());
                        iterator.remove();
                        editor.remove(entry.getValue());
                    }
                }
                editor.commit();
            }
        }catch (Exception e){
            Logger.error("DirManager", e.getMessage());
        }finally{
            lock.writeLock().unlock();
        }
    }
}
