package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-in server: the sample books it serves, read from the plain text files in
 * stubs/data/books (a header of "key: value" lines, then chapters that start with "## title").
 */
public class Catalogue {

    public static class Chapter {
        public final int index;
        public final String title;
        public final String text;

        Chapter(int index, String title, String text) {
            this.index = index;
            this.title = title;
            this.text = text;
        }
    }

    public static class Book {
        public String id;
        public String name;
        public String author;
        public String category;
        public List<String> tags = new ArrayList<String>();
        public String status;
        public String desc;
        public final List<Chapter> chapters = new ArrayList<Chapter>();

        public int words() {
            int n = 0;
            for (Chapter c : chapters) n += c.text.length();
            return n;
        }

        public boolean finished() {
            return "完结".equals(status);
        }

        public Chapter last() {
            return chapters.get(chapters.size() - 1);
        }
    }

    public final List<Book> books = new ArrayList<Book>();

    public Catalogue(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) throw new IOException("no sample books in " + dir.getAbsolutePath());
        Arrays.sort(files);
        for (File f : files) {
            if (f.getName().endsWith(".txt")) books.add(read(f));
        }
    }

    private static Book read(File f) throws IOException {
        Book b = new Book();
        b.id = f.getName().replace(".txt", "");
        String title = null;
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("## ")) {
                if (title != null) b.chapters.add(new Chapter(b.chapters.size(), title, text.toString().trim()));
                title = line.substring(3).trim();
                text.setLength(0);
            } else if (title != null) {
                text.append(line).append('\n');
            } else if (line.contains(": ")) {
                String key = line.substring(0, line.indexOf(": "));
                String value = line.substring(line.indexOf(": ") + 2).trim();
                if (key.equals("书名")) b.name = value;
                else if (key.equals("作者")) b.author = value;
                else if (key.equals("分类")) b.category = value;
                else if (key.equals("标签")) b.tags = Arrays.asList(value.split(","));
                else if (key.equals("状态")) b.status = value;
                else if (key.equals("简介")) b.desc = value;
            }
        }
        if (title != null) b.chapters.add(new Chapter(b.chapters.size(), title, text.toString().trim()));
        return b;
    }

    public Book find(String id) {
        for (Book b : books) {
            if (b.id.equals(id)) return b;
        }
        return null;
    }

    /** Books whose name, author, category or a tag contains the word; type "author"/"tag" narrows it. */
    public List<Book> search(String word, String type) {
        List<Book> found = new ArrayList<Book>();
        for (Book b : books) {
            boolean hit;
            if ("author".equals(type)) hit = b.author.contains(word);
            else if ("tag".equals(type)) hit = b.tags.contains(word) || b.category.equals(word);
            else hit = b.name.contains(word) || b.author.contains(word) || b.category.contains(word)
                    || b.tags.contains(word);
            if (hit) found.add(b);
        }
        return found;
    }

    public static <T> List<T> page(List<T> all, int start, int count) {
        int from = Math.max(0, Math.min(start, all.size()));
        int to = count < 0 ? all.size() : Math.min(all.size(), from + count);
        return new ArrayList<T>(all.subList(from, to));
    }
}
