/*
 * Escapes "<" characters in text that will be rendered as HTML, but keeps those that start a known
 * tag. getFormatString records the position of each "<", cuts the text into pieces at those
 * positions, and asks checkTag whether each piece starts with an entry of the tag table.
 */
package com.veldelin.simpleness.utils;

import java.util.ArrayList;
import java.util.List;

public class HtmlUtil {
	/**
	 * Entries are lowercase prefixes. The input is lowercased before matching, so "<BR>" matches
	 * "<br>". An entry that ends in a space or a quote covers tags that have attributes.
	 */
	private static String[] tag={"<a href=\"","<a ","<a>","</a>","<b ","<b>","</b>","<big ","<big>","</big>",
		"<blockquote ","<blockquote>","</blockquote>","<br>","<br/>","< br>",
		"<cite ","<cite>","</cite>","<dfn ","<dfn>","</dfn>","<div>","</div>","<div ",
		"<em ","<em>","</em>","<font color=\"","<font size=\"","<font face=\"","</font>",
		"<h1 ","<h1>","</h1>","<h2 ","<h2>","</h2>","<h3 ","<h3>","</h3>",
		"<h4 ","<h4>","</h4>","<h5 ","<h5>","</h5>","<h6 ","<h6>","</h6>",
		"<i ","<i>","</i>","<img ","</img>","<small ","<small>","</small>",
		"<strike ","<strike>","</strike>","<strong ","<strong>","</strong>",
		"<sub ","<sub>","</sub>","<sup ","<sup>","</sup>","<tt ","<tt>","</tt>",
		"<u ","<u>","</u>","<p>","</p>","<p ",
		"<ul ","<ul>","</ul>","<ol ","<ol>","</ol>","<li ","<li>","</li>",
		"<code ","<code>","</code>","<center ","<center>","</center>",
		"<s ","<s>","</s>","<table ","<table>","</table>","<tr ","<tr>","</tr>",
		"<th ","<th>","</th>","<td ","<td>","</td>",
		"<span ","<span>","</span>","<html ","<html>","</html>","<body ","<body>","</body>",
		"<tbody>","</tbody>","<dl>","</dl>","<dt>","</dt>","<dd>","</dd>","<dir>","</dir>",
		"<head>","</head>","<hr />","<link ","<q>","</q>"
	};

	/**
	 * Escapes every "<" that does not start a known tag as "&lt;".
	 */
	public static String getFormatString(String s){
		// Splits the text at every "<": each piece runs from one "<" to the next, and the first
		// piece also carries the text before it. If a piece's "<" does not begin a known tag, it
		// is escaped. For example, "1<2<br>" becomes "1&lt;2<br>". Text without "<" is returned
		// unchanged.
		List<Integer> list=new ArrayList<Integer>();
		for (int i = 0; i < s.length(); i++) {
			// After i is set to the found position, the loop's i++ moves past it, so each "<" is
			// recorded once and in increasing order.
			int position=s.indexOf("<", i);
			if (position<0) {
				break;
			}else{
				list.add(position);
				i=position;
			}
		}
		if (list.size()==0) {
			return s;
		}else{
			StringBuilder sb=new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				int position=list.get(i);
				// Matching uses all the text from this "<" onward, so only the start of that text
				// counts.
				if (!checkTag(s.substring(position,s.length()).toLowerCase())) {
					if (i==0) {
						if (list.size()==1) {
							// With only one "<" in the whole text, replacing across all of s
							// escapes just that one.
							sb.append(s.replace("<", "&lt;"));
						}else {
							sb.append(s.substring(0, list.get(i+1)).replace("<", "&lt;"));
						}
					}else {
						if ((i+1)!=list.size()) {
							sb.append(s.substring(list.get(i), list.get(i+1)).replace("<", "&lt;"));
						}else {
							sb.append(s.substring(list.get(i), s.length()).replace("<", "&lt;"));
						}
					}
				}else{
					if (i==0) {
						if (list.size()==1) {
							sb.append(s);
						}else{
							sb.append(s.substring(0, list.get(i+1)));
						}
					}else {
						if ((i+1)!=list.size()) {
							sb.append(s.substring(list.get(i), list.get(i+1)));
						}else {
							sb.append(s.substring(list.get(i), s.length()));
						}
					}
				}
			}
			return sb.toString();
		}
	}
	/**
	 * Returns true on the first entry that prefixes tagInfo, and false when none does.
	 */
	private static boolean checkTag(String tagInfo){
		for (int i = 0; i < tag.length; i++) {
			if (tagInfo.startsWith(tag[i])){
				return true;
			}
		}
		return false;
	}
}
