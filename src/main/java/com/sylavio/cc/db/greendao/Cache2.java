package com.sylavio.cc.db.greendao;

/**
 * One cached response body, stored under its cache key (table CACHE2).
 */
public class Cache2 {

    private Long id;
    private String name;
    private String content;
    private long createtime;
    private long lasttime;
    private int version;

    public Cache2() {
    }

    public Cache2(Long id, String name, String content, long createtime, long lasttime, int version) {
        this.id = id;
        this.name = name;
        this.content = content;
        this.createtime = createtime;
        this.lasttime = lasttime;
        this.version = version;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
