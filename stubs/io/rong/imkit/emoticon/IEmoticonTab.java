/* Stand-in for RongCloud IMKit's io.rong.imkit.emoticon.IEmoticonTab, which no registry here serves: an emoticon
 * tab of the input bar. The stand-in's input bar has none. */
package io.rong.imkit.emoticon;

public interface IEmoticonTab {
}
