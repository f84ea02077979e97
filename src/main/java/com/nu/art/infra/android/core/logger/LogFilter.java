/*
 * Holds log-viewer filter state: every tag, thread and source seen so far, the subset of tags,
 * threads and levels currently selected, and which source is being read. The getters return the
 * live sets, so changes made through them alter the filter directly.
 */
package com.nu.art.infra.android.core.logger;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.logger.Log.LogLevel;
import com.nu.art.infra.android.interfaces.Function;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LogFilter {

	private LogSource selectedSource;
	private Set<String> availableTags = new HashSet<>();
	private Set<String> availableThreads = new HashSet<>();
	private Set<LogSource> availableLogSources = new HashSet<>();

	private Set<String> selectedThreads = new HashSet<>();
	private Set<String> selectedTags = new HashSet<>();
	private Set<LogLevel> selectedLogLevels = new HashSet<>();

	/**
	 * A tag seen for the first time is selected by default; a known tag returns early, so an
	 * earlier deselection is not undone.
	 */
	public final void addTag(String tag) {
		if (availableTags.contains(tag))
			return;

		availableTags.add(tag);
		selectedTags.add(tag);
	}

	/**
	 * Same rule as addTag, applied to thread names.
	 */
	public final void addThread(String threadName) {
		if (availableThreads.contains(threadName))
			return;

		selectedThreads.add(threadName);
		availableThreads.add(threadName);
	}

	public final void addLogSource(LogSource source) {
		availableLogSources.add(source);
	}

	/**
	 * Sets the same field as setSelectedSource.
	 */
	public final void selectReader(LogSource source) {
		this.selectedSource = source;
	}

	public final void selectAllLogLevels() {
		selectedLogLevels.clear();
		selectedLogLevels.addAll(Arrays.asList(LogLevel.values()));

	}

	public final void unselectAllLogLevels() {
		selectedLogLevels.clear();
	}

	public final void selectAllThreads() {
		selectedThreads.clear();
		selectedThreads.addAll(availableThreads);
	}

	public final void unselectAllThreads() {
		selectedThreads.clear();
	}

	public final void selectAllTags() {
		selectedTags.clear();
		selectedTags.addAll(availableTags);
	}

	public final void unselectAllTags() {
		selectedTags.clear();
	}

	public final void addSelectedThread(String name) {
		selectedThreads.add(name);
	}

	public final void removeSelectedThread(String name) {
		selectedThreads.remove(name);
	}

	public final void addSelectedTag(String tag) {
		selectedTags.add(tag);
	}

	public final void removeSelectedTag(String tag) {
		selectedTags.remove(tag);
	}

	/**
	 * Level selection is independent of the available sets; levels start unselected until
	 * selectAllLogLevels or reset runs.
	 */
	public void addSelectedLogLevels(LogLevel... levels) {
		selectedLogLevels.addAll(Arrays.asList(levels));
	}

	public void removeSelectedLogLevels(LogLevel... levels) {
		selectedLogLevels.removeAll(Arrays.asList(levels));
	}

	public LogSource getSelectedSource() {
		return selectedSource;
	}

	public Collection<LogLevel> getSelectedLogLevels() {
		return selectedLogLevels;
	}

	public Collection<String> getSelectedTags() {
		return selectedTags;
	}

	public Collection<String> getSelectedThreads() {
		return selectedThreads;
	}

	public Set<String> getAvailableThreads() {
		return availableThreads;
	}

	/**
	 * The live logcat and current-file sources are always offered; old logcat and archive sources
	 * only when their file exists, and any other type is dropped.
	 */
	public List<LogSource> getAvailableLogSources() {
		return Tools.filter(new Function<LogSource, Boolean>() {

			@Override
			public Boolean map(LogSource source) {
				if (source instanceof LogCatSourceLive)
					return true;

				if (source instanceof LogFileSource)
					return true;

				if (source instanceof LogCatSourceOld)
					return ((LogCatSourceOld) source).exists();

				if (source instanceof LogArchiveFileSource)
					return ((LogArchiveFileSource) source).exists();

				return false;
			}
		}, availableLogSources);
	}

	public Set<String> getAvailableTags() {
		return availableTags;
	}

	/**
	 * Reselects every level and forgets all tags and threads, but keeps the sources and the
	 * selected source.
	 */
	public void reset() {
		selectAllLogLevels();
		availableTags.clear();
		availableThreads.clear();
		selectedTags.clear();
		selectedThreads.clear();
	}

	public void setSelectedSource(LogSource source) {
		this.selectedSource = source;
	}
}
