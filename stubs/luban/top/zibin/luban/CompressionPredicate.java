// Stand-in for Luban's CompressionPredicate: says whether the image at a path should be
// compressed at all (false hands the file on unchanged).
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
